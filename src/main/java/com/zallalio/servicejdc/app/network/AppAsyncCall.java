/*
 * Runs each server request of AppApiUtility as a blocking call. A run method may first show a
 * progress dialog, then submits the request as a Callable to a single-thread executor that is
 * created on first use. It waits on the returned Future, dismisses the dialog and returns the
 * typed result, or null on failure. Every run method submits to that one executor, so requests
 * from any number of threads run one at a time in submission order, while each caller still waits
 * for its own result. Dialogs are kept in a map keyed by task code and are created, dismissed and
 * removed only inside runnables passed to runOnUiThread. release blocks new dialogs and shuts both
 * executors down, after which no further request can be submitted.
 */
package com.zallalio.servicejdc.app.network;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.zallalio.servicejdc.app.AppMain;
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
import com.zallalio.servicejdc.app.info.param.ParamAddZallaVoPeriod;
import com.zallalio.servicejdc.app.info.param.ParamGetZallaVoList;
import com.zallalio.servicejdc.app.info.param.ParamGetItemList;
import com.zallalio.servicejdc.app.info.param.ParamUpdAtdPreSchedulePeriod;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobFormPublicLinkDetail;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;

/**
 * An instance pairs one Activity context with two lazily created executors, the dialog map and the
 * release flag; the run methods share all of this state.
 */
public class AppAsyncCall {
    /**
     * Tag passed to every TraceUtility.traceData call in this class, so all of its traces can be
     * filtered together.
     */
    public static final String TAG = "AppAsyncCall";
    /**
     * Created by executorServiceWait on its first call and reused afterwards; its single worker
     * thread queues submissions and runs them one after another.
     */
    private ExecutorService executorServiceSingle = null;
    /**
     * Fixed pool created by executorServicePool on its first call; unlike the single executor, its
     * submissions are fire-and-forget and return nothing the caller waits on.
     */
    private ExecutorService executorServiceFixelPool = null;
    /**
     * Size of the fixed pool: at most 5 Runnables run at the same time there, and any further ones
     * wait in the pool's queue.
     */
    private static final int MAX_THREADS = 5;

    //UI Handler回傳Msg定義
    public static final int MSG_SET_NONE_BACK = 10100;
    public static final int MSG_SET_DIALOG_S_BACK = 10101;
    public static final int MSG_SET_DIALOG_E_BACK = 10102;
    public static final int MSG_SET_DIALOG_C_BACK = 10103;//取消Dialog

    //Bundle 回傳資料定義
    public static final String BUNDLE_Async_ErrMsg = "AsyncErrMsg";
    public static final String BUNDLE_AsyncTask_KEY = "AsyncTask";
    public static final String BUNDLE_Async_DataIndex = "AsyncDataIndex";
    public static final String BUNDLE_Async_NoNetwork = "AsyncNoNetwork";
    public static final String BUNDLE_Async_Dialog_Type = "AsyncDialogType";
    public static final String BUNDLE_Async_Data = "AsyncData";
    public static final String BUNDLE_Async_Dialog_Rate = "AsyncDialogRate";
    public static final String BUNDLE_Async_TraceSn = "AsyncTraceSn";
    public static final String BUNDLE_Async_JobSn = "AsyncJobSn";
    public static final String BUNDLE_Async_Status = "AsyncStatus";
    public static final String BUNDLE_Async_FormType = "AsyncFormType";
    public static final String BUNDLE_Async_ExecTime = "AsyncExecTime";
    public static final String BUNDLE_Async_ReplyCode = "AsyncReplyCode";
    public static final String BUNDLE_Async_ItemAppFile = "AsyncItemAppFile";
    public static final String BUNDLE_Async_ItemAppFile_From = "AsyncItemAppFile_From";
    public static final String BUNDLE_Async_FormID = "AsyncFormID";
    public static final String BUNDLE_Async_JobAssignReport = "AsyncJobReport";
    public static final String BUNDLE_Async_FileID = "AsyncFileID";
    /**
     * The key text ends with a space, so it matches only lookups that use this constant and not a
     * retyped "AsyncFormKey".
     */
    public static final String BUNDLE_Async_FormKey = "AsyncFormKey ";
    public static final String BUNDLE_Async_Extend_id = "Extend_id";
    public static final String BUNDLE_Async_TEMPLATE_ID = "Template_id";

    private Handler handler;
    /**
     * Must be an Activity, because showLoading and closeLoading cast it to reach runOnUiThread; it
     * is also the context the ProgressDialog windows are built from.
     */
    private Context context;
    /**
     * Makes the actual server calls. The run methods invoke it only inside Callables, so its calls
     * run on the executor's worker thread and not on the caller's thread.
     */
    private AppApiUtility appApiUtility;
    private AppMain appMain;

    /**
     * Task code (AppAsyncTaskCode.getCode()) to the dialog shown for it, which allows at most one
     * dialog per code. It is read and written only inside runnables passed to runOnUiThread, so
     * all access happens on the UI thread.
     */
    private HashMap<String, ProgressDialog> mapShowDialog = new HashMap<>();

    /**
     * Set by release. Once true, showLoading creates no dialog and closeLoading leaves any dialog
     * alone, though closeLoading still removes the map entry.
     */
    private boolean isRelease = false;

    /**
     * Preconditions: the application object must be an AppMain, or the cast below throws
     * ClassCastException, and context should be an Activity for the dialog helpers. One
     * AppApiUtility is built here and shared by every call made through this instance.
     */
    public AppAsyncCall(Context context, Handler handler) {
        this.context = context;
        this.appMain = (AppMain) context.getApplicationContext();
        this.handler = handler;
        this.appApiUtility = new AppApiUtility(context);

        // A new instance starts unreleased, so dialogs can appear until release is called.
        isRelease = false;
    }

    /**
     * Hands a Runnable to the fixed pool, creating the pool on the first call. The Future from
     * submit is discarded, so an exception thrown by the Runnable stays inside that Future and
     * never reaches this class.
     */
    private void executorServicePool(Runnable myRunnable) {
        if (executorServiceFixelPool == null) {
            executorServiceFixelPool = Executors.newFixedThreadPool(MAX_THREADS);
        }
        executorServiceFixelPool.submit(myRunnable);
    }

    /**
     * Queues a Callable on the single-thread executor and returns its Future, leaving the blocking
     * wait to the caller. After shutdown the field is still non-null, so no new executor is made;
     * the executor rejects the task with RejectedExecutionException, which the run methods do not
     * catch.
     */
    private Future executorServiceWait(Callable result) {
        if (executorServiceSingle == null) {
            executorServiceSingle = Executors.newSingleThreadExecutor();
        }
        return executorServiceSingle.submit(result);
    }

    /**
     * Counterpart of onPreExecute. The run methods call it only when they called onPreExecute, so
     * each dialog they open gets exactly one close request.
     */
    private void onFinish(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
        closeLoading(appAsyncTaskCode);
    }

    /**
     * Always passes false for aCancel, so showLoading builds a dialog whenever no dialog exists
     * yet for this code and the instance is not released.
     */
    private void onPreExecute(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
        boolean iCancelled = false;
        showLoading(context, appAsyncTaskCode, iCancelled);
    }

    /**
     * Posts the dismissal to the UI thread. runOnUiThread runs the runnable at once when called on
     * the UI thread and otherwise queues it in order, so showLoading's runnable, handed over
     * earlier, has already run when this one runs.
     */
    protected void closeLoading(final AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLoading");
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // No entry means showLoading added none, because the instance was released, a
                // dialog for the code already existed, or building it failed. There is nothing to
                // dismiss or remove, and the early return skips the finally block below.
                if (mapShowDialog == null || !mapShowDialog.containsKey(appAsyncTaskCode.getCode())) {
                    return;
                }
                try {
                    // After release the dialog object is not touched at all, but the finally block
                    // still drops its entry.
                    if (!isRelease) {
                        ProgressDialog dialog = mapShowDialog.get(appAsyncTaskCode.getCode());
                        if (dialog != null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.getPackageName=" + dialog.getContext().getPackageName());
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.isShowing=" + dialog.isShowing());
                            // Only a dialog still on screen is dismissed; one that is already
                            // hidden is simply dropped from the map in finally.
                            if (dialog.isShowing()) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.dismiss");

                                dialog.dismiss();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while dismissing is only traced, so the run method that requested
                    // the close still returns its result normally.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLoading.e=" + e.getMessage() );
                } finally {
                    // Removing the entry in finally frees the code even if dismiss threw. Without
                    // this, a stale entry would make showLoading skip every later dialog for the
                    // same code.
                    mapShowDialog.remove(appAsyncTaskCode.getCode());
                }
            }
        });
    }

    /**
     * Call when the owner is finished with this instance. Requests already submitted still run to
     * completion, but any run method called afterwards is rejected at submit.
     */
    public void release() {
        // The flag is set before the executors shut down, so dialog runnables still waiting on the
        // UI thread see it and neither show nor dismiss.
        isRelease = true;

        shutdown();
    }

    /**
     * Blocks the calling thread until api_add_ZallaVoPeriod finishes on the worker thread. Returns
     * its result cast to InfoAddZallaVoPeriod, or null if the call threw or the wait was
     * interrupted.
     */
    public InfoAddZallaVoPeriod runAddZallaVoPeriod(AppApiUtility.AppAsyncTaskCode aTaskCode, ParamAddZallaVoPeriod aParam, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoAddZallaVoPeriod mObj = null;
        // The Callable captures aParam and aTaskCode from this method. Inside the worker, the task
        // code is used only for tracing.
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_add_ZallaVoPeriod(aParam);
            }
        });
        try {
            // This get() is the call that actually blocks and may throw. The next get() on the
            // completed Future returns the same object at once, so the API is not called a second
            // time.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoAddZallaVoPeriod)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The close comes after the wait, so the dialog stays up for the whole request, including
        // a failure that leaves mObj null.
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * Passes aParam unchanged to api_askChatgpt. While this call runs on the single worker, every
     * request submitted after it by any caller waits behind it.
     */
    public InfoAskChatgpt runAskChatgpt(AppApiUtility.AppAsyncTaskCode aTaskCode, String aParam, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoAskChatgpt mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_askChatgpt(aParam);
            }
        });
        try {
            // If api_askChatgpt threw, this get() rethrows it as ExecutionException before the
            // assignment below runs, so mObj keeps its initial null.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoAskChatgpt)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * Forwards aForm_id and aImgFileID, in that order, to api_chk_FormPdfImage. A null result
     * means the call failed, so callers must check for null before reading fields.
     */
    public InfoChkFormPdfImage runChkFormPdfImage(AppApiUtility.AppAsyncTaskCode aTaskCode, String aForm_id, String aImgFileID, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoChkFormPdfImage mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_chk_FormPdfImage(aForm_id, aImgFileID);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoChkFormPdfImage)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * Sends aSchedule_sn to api_del_ZallaVo and returns that call's typed result. The dialog, when
     * requested, uses aTaskCode for its message and its map key.
     */
    public InfoDelZallaVo runDelZallaVo(AppApiUtility.AppAsyncTaskCode aTaskCode, String aSchedule_sn, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoDelZallaVo mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_del_ZallaVo(aSchedule_sn);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoDelZallaVo)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * Argument order to api_delJobFormPublink is form id, publink code, then job serial, matching
     * this method's parameters. Because all three are Strings, swapping two of them would still
     * compile.
     */
    public InfoDelJobFormPublink runDel_JobFormPublink(AppApiUtility.AppAsyncTaskCode aTaskCode, String aForm_id, String aPublink_code, String aJob_Sn, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoDelJobFormPublink mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_delJobFormPublink(aForm_id, aPublink_code, aJob_Sn);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoDelJobFormPublink)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * Same wait-and-return flow, with the result held in infoReturn. aCust_Code and aData reach
     * api_delete_CompanyCustContactData in that order.
     */
    public InfoDeleteCompanyCustContactData runDeleteCompanyCustContactData(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, String aCust_Code, String aData, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(appAsyncTaskCode);
        }
        InfoDeleteCompanyCustContactData infoReturn = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + appAsyncTaskCode.getCode());
                return appApiUtility.api_delete_CompanyCustContactData(aCust_Code, aData);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            // A result of any other type would throw ClassCastException here, which neither catch
            // below handles, so the dialog would not be closed by this method.
            infoReturn = (InfoDeleteCompanyCustContactData)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(appAsyncTaskCode);
        }
        return infoReturn;
    }

    /**
     * Takes no request data, since api_get_AtdGroupList has no arguments; the task code only picks
     * the dialog text and labels the trace.
     */
    public InfoGetAtdGroupList runGetAtdGroupList(AppApiUtility.AppAsyncTaskCode aTaskCode, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetAtdGroupList mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_get_AtdGroupList();
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetAtdGroupList)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * aParam is read on the worker thread. Because the caller waits for the result, the caller
     * itself does not touch aParam during the request and may reuse it after this returns.
     */
    public InfoGetZallaVoList runGetZallaVoList(AppApiUtility.AppAsyncTaskCode aTaskCode, ParamGetZallaVoList aParam, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetZallaVoList mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_get_ZallaVoList(aParam);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetZallaVoList)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * aGroup_sn is passed to api_get_ZallaVoPeriod. Either the cast result or null is returned,
     * with nothing retried in between.
     */
    public InfoGetZallaVoPeriod runGetZallaVoPeriod(AppApiUtility.AppAsyncTaskCode aTaskCode, String aGroup_sn, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetZallaVoPeriod mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_get_ZallaVoPeriod(aGroup_sn);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetZallaVoPeriod)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * aData is forwarded unchanged to api_get_CompanyCustContactData, and the typed result is
     * returned, or null when the call failed.
     */
    public InfoGetCompanyCustContactData runGetCompanyCustContactData(AppApiUtility.AppAsyncTaskCode aTaskCode, String aData, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetCompanyCustContactData infoReturn = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_get_CompanyCustContactData(aData);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            infoReturn = (InfoGetCompanyCustContactData)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return infoReturn;
    }

    /**
     * Fetches through api_get_CompanyCustDetail with aData unchanged; the dialog key and trace
     * label come from appAsyncTaskCode.
     */
    public InfoGetCompanyCustDetail runGetCompanyCustDetail(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, String aData, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(appAsyncTaskCode);
        }
        InfoGetCompanyCustDetail infoReturn = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + appAsyncTaskCode.getCode());
                return appApiUtility.api_get_CompanyCustDetail(aData);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            infoReturn = (InfoGetCompanyCustDetail)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(appAsyncTaskCode);
        }
        return infoReturn;
    }

    /**
     * Same flow as runGetCompanyCustDetail, but it calls api_get_CompanyCustDetail2 and casts to
     * InfoGetCompanyCustDetail2, so callers must use the pair that matches.
     */
    public InfoGetCompanyCustDetail2 runGetCompanyCustDetail2(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, String aData, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(appAsyncTaskCode);
        }
        InfoGetCompanyCustDetail2 infoReturn = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + appAsyncTaskCode.getCode());
                return appApiUtility.api_get_CompanyCustDetail2(aData);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            infoReturn = (InfoGetCompanyCustDetail2)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(appAsyncTaskCode);
        }
        return infoReturn;
    }

    /**
     * Unlike the other run methods, aShowDialog is the second parameter, before the three search
     * strings (cust code, item name, gtin), which go to api_getInventoryList in that order.
     */
    public InfoGetInventoryList runGetInventoryList(AppApiUtility.AppAsyncTaskCode aTaskCode, boolean aShowDialog, String aCustCode, String aItemName, String aGtin) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetInventoryList mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_getInventoryList(aCustCode, aItemName, aGtin);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetInventoryList)future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * Takes no request data; api_getMaintainCustAuth is called with no arguments, and its typed
     * result or null is returned.
     */
    public InfoGetMaintainCustAuth runGetMaintainCustAuth(AppApiUtility.AppAsyncTaskCode aTaskCode, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetMaintainCustAuth mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_getMaintainCustAuth();
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetMaintainCustAuth)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * aCustCode goes to api_get_PersonalCustDetail2; the result type differs from
     * runGet_PersonalCustDetail, which calls the endpoint without the 2.
     */
    public InfoGetPersonalCustDetail2 runGetPersonalCustDetail2(AppApiUtility.AppAsyncTaskCode aTaskCode, String aCustCode, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetPersonalCustDetail2 infoReturn = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_get_PersonalCustDetail2(aCustCode);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            infoReturn = (InfoGetPersonalCustDetail2)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return infoReturn;
    }

    /**
     * Both ids are ints, passed as is to api_getDocComments in the order doc id, then delegate-for
     * user serial.
     */
    public InfoGetDocComments runGet_DocComments(AppApiUtility.AppAsyncTaskCode aTaskCode, int aiDoc_id, int aiDelegate_for_user_sn, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetDocComments mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_getDocComments(aiDoc_id, aiDelegate_for_user_sn);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetDocComments)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * Takes no arguments besides the task code and dialog flag; api_getFormPublinkItems is called
     * with none.
     */
    public InfoGetFormPublinkItems runGet_FormPublinkItems(AppApiUtility.AppAsyncTaskCode aTaskCode, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetFormPublinkItems mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_getFormPublinkItems();
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetFormPublinkItems)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * aDataType is forwarded to api_get_ItemData, which receives it unchanged; null is returned on
     * failure.
     */
    public InfoGetItemData runGet_ItemData(AppApiUtility.AppAsyncTaskCode aTaskCode, String aDataType, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetItemData mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_get_ItemData(aDataType);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetItemData)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * The ParamGetItemList object is handed to the worker as is and read there while the caller
     * waits for the result.
     */
    public InfoGetItemList runGet_ItemList(AppApiUtility.AppAsyncTaskCode aTaskCode, ParamGetItemList aParamGetItemList, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetItemList mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_get_ItemList(aParamGetItemList);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetItemList)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * Passes the form id and job serial to api_getJobFormPublicLinkDetail in the same order as
     * this method's parameters.
     */
    public InfoGetJobFormPublicLinkDetail runGet_JobFormPublicLinkDetail(AppApiUtility.AppAsyncTaskCode aTaskCode, String aForm_id, String aJob_Sn, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetJobFormPublicLinkDetail mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_getJobFormPublicLinkDetail(aForm_id, aJob_Sn);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetJobFormPublicLinkDetail)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * aJob_Sn alone selects the list returned by api_getJobFormPublinkList; the result is cast to
     * InfoGetJobFormPublinkList or left null.
     */
    public InfoGetJobFormPublinkList runGet_JobFormPublinkList(AppApiUtility.AppAsyncTaskCode aTaskCode, String aJob_Sn, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetJobFormPublinkList mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_getJobFormPublinkList(aJob_Sn);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetJobFormPublinkList)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * aCustCode is forwarded to api_get_PersonalCustDetail. This follows the same flow as the
     * other run methods: optional dialog, blocking wait, close, return.
     */
    public InfoGetPersonalCustDetail runGet_PersonalCustDetail(AppApiUtility.AppAsyncTaskCode aTaskCode, String aCustCode, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoGetPersonalCustDetail mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_get_PersonalCustDetail(aCustCode);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoGetPersonalCustDetail)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * Has no task code and never shows a dialog. On failure it returns the empty JSONArray created
     * at the start instead of null, so a caller can iterate the result without a null check.
     */
    public JSONArray runGet_RelItemDetail(String src_table, String src_cond_cols, String[] form_cond_items_val, String src_show_col, String cond_operator){
        JSONArray mObj = new JSONArray();;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.runGet_RelItemDetail");
                return appApiUtility.api_get_RelItemDetail(src_table, src_cond_cols, form_cond_items_val, src_show_col, cond_operator);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            // Returns directly from the try, so the empty array is used only when get() threw. If
            // the API itself returns null, the cast passes it through and null is returned.
            return (JSONArray) future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mObj;
    }

    /**
     * Same as runGet_RelItemDetail with an extra section_id passed last to
     * api_get_RelSectionDetail. On failure it also returns an empty array rather than null.
     */
    public JSONArray runGet_RelSectionDetail(String src_table, String src_cond_cols, String[] form_cond_items_val, String src_show_col, String cond_operator, String section_id) {
        JSONArray mObj = new JSONArray();;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.runGet_RelSectionDetail");
                return appApiUtility.api_get_RelSectionDetail(src_table, src_cond_cols, form_cond_items_val, src_show_col, cond_operator, section_id);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            return (JSONArray) future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mObj;
    }

    public InfoUserList runGet_UserList(AppApiUtility.AppAsyncTaskCode aTaskCode, String aPrivilege_code, boolean aShowDialog) {
        // Passes an empty business type to the four-argument overload, so both overloads share one
        // request path.
        return this.runGet_UserList(aTaskCode, aPrivilege_code, "", aShowDialog);
    }

    /**
     * Forwards aFile_path and sfile_id to api_send_FormPdfPreviewAtt. The upload, if long, holds
     * the caller and every queued request until it finishes.
     */
    public InfoSendFormPdfPreviewAtt runSendFormPdfPreviewAtt(AppApiUtility.AppAsyncTaskCode aTaskCode, String aFile_path, String sfile_id, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoSendFormPdfPreviewAtt mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_send_FormPdfPreviewAtt(aFile_path, sfile_id);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoSendFormPdfPreviewAtt)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * aParem is passed unchanged to api_upd_AtdPreSchedulePeriod. The result is the typed reply,
     * or null when the call threw or the wait was interrupted.
     */
    public InfoUpdAtdPreSchedulePeriod runUpdAtdPreSchedulePeriod(AppApiUtility.AppAsyncTaskCode aTaskCode, ParamUpdAtdPreSchedulePeriod aParem, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoUpdAtdPreSchedulePeriod mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_upd_AtdPreSchedulePeriod(aParem);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoUpdAtdPreSchedulePeriod)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * aData is sent as is to api_upd_CompanyCustCompData; the dialog is keyed by
     * appAsyncTaskCode's code.
     */
    public InfoUpdCompanyCustCompData runUpdCompanyCustCompData(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, String aData, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(appAsyncTaskCode);
        }
        InfoUpdCompanyCustCompData infoReturn = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + appAsyncTaskCode.getCode());
                return appApiUtility.api_upd_CompanyCustCompData(aData);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            infoReturn = (InfoUpdCompanyCustCompData)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(appAsyncTaskCode);
        }
        return infoReturn;
    }

    /**
     * aCust_Code and aData go to api_upd_CompanyCustContactData in that order, the same pairing
     * runDeleteCompanyCustContactData uses for deletion.
     */
    public InfoUpdCompanyCustContactData runUpdCompanyCustContactData(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, String aCust_Code, String aData, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(appAsyncTaskCode);
        }
        InfoUpdCompanyCustContactData infoReturn = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + appAsyncTaskCode.getCode());
                return appApiUtility.api_upd_CompanyCustContactData(aCust_Code, aData);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            infoReturn = (InfoUpdCompanyCustContactData)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(appAsyncTaskCode);
        }
        return infoReturn;
    }

    /**
     * Three Strings reach api_upd_CompanyCustDetail2 in the order cust code, data, contact data;
     * the method's parameter order must be kept when calling.
     */
    public InfoUpdCompanyCustDetail2 runUpdCompanyCustDetail2(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, String aCustCode, String aData, String aContact_data, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(appAsyncTaskCode);
        }
        InfoUpdCompanyCustDetail2 infoReturn = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + appAsyncTaskCode.getCode());
                return appApiUtility.api_upd_CompanyCustDetail2(aCustCode, aData, aContact_data);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            infoReturn = (InfoUpdCompanyCustDetail2)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(appAsyncTaskCode);
        }
        return infoReturn;
    }

    /**
     * Sends aCustCode and aData to api_upd_PersonalCustDetail2; a null return means the request
     * threw or the wait was interrupted.
     */
    public InfoUpdPersonalCustDetail2 runUpdPersonalCustDetail2(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, String aCustCode, String aData, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(appAsyncTaskCode);
        }
        InfoUpdPersonalCustDetail2 infoReturn = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + appAsyncTaskCode.getCode());
                return appApiUtility.api_upd_PersonalCustDetail2(aCustCode, aData);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            infoReturn = (InfoUpdPersonalCustDetail2)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(appAsyncTaskCode);
        }
        return infoReturn;
    }

    /**
     * The parameter object is read by api_updJobFormPublicLinkDetail on the worker thread while
     * this thread waits for the Future.
     */
    public InfoUpdJobFormPublicLinkDetail runUpd_JobFormPublicLinkDetail(AppApiUtility.AppAsyncTaskCode aTaskCode, ParamUpdJobFormPublicLinkDetail aParamUpdJobFormPublicLinkDetail, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoUpdJobFormPublicLinkDetail mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_updJobFormPublicLinkDetail(aParamUpdJobFormPublicLinkDetail);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoUpdJobFormPublicLinkDetail)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * Only aCustCode is passed to api_upd_PersonalCustDetail; the result is cast to
     * InfoUpdPersonalCustDetail or left null on failure.
     */
    public InfoUpdPersonalCustDetail runUpd_PersonalCustDetail(AppApiUtility.AppAsyncTaskCode aTaskCode, String aCustCode, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoUpdPersonalCustDetail mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_upd_PersonalCustDetail(aCustCode);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            mObj = (InfoUpdPersonalCustDetail)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        return mObj;
    }

    /**
     * Builds and shows a spinner dialog for the task code on the UI thread, unless the instance is
     * released, aCancel is true or a dialog for the same code is already registered.
     */
    protected void showLoading(final Context aContext, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, final boolean aCancel) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLoading");
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ProgressDialog dialog = null;
                    // Looked up first, so when an earlier request with the same code still has its
                    // dialog up, no second dialog is stacked on top.
                    dialog = mapShowDialog.get(appAsyncTaskCode.getCode());
                    if (!isRelease) {
                        // getLoadMsg supplies a string resource id, so each task code carries its
                        // own loading text. A missing resource throws here and is absorbed by the
                        // catch below, and no dialog is shown.
                        String loadingMsg = aContext.getResources().getString(appAsyncTaskCode.getLoadMsg());
                        if (dialog == null && !aCancel) {
                            final ProgressDialog dialog2 = new ProgressDialog(aContext);
                            dialog2.setCancelable(true);
                            // Indeterminate mode shows a spinner without a progress value, since
                            // the request gives no progress.
                            dialog2.setIndeterminate(true);
                            dialog2.setMessage(loadingMsg);
                            // This overrides setCancelable(true) above, so the back key does not
                            // dismiss the dialog; only closeLoading removes it.
                            dialog2.setCancelable(false);

                            // Checked again right before showing, so a release that happens
                            // between the two checks still prevents the dialog from appearing.
                            if (!isRelease) {
                                // The dialog is registered before show(), so closeLoading finds
                                // the entry and can remove it even if show() throws.
                                mapShowDialog.put(appAsyncTaskCode.getCode(), dialog2);

                                dialog2.show();
                            }
                        }
                    }
                } catch (Exception e){

                }
            }
        });
    }

    /**
     * Stops both executors from accepting work. Tasks already queued or running still complete,
     * and the fields keep their references, so later submits are rejected rather than creating new
     * executors.
     */
    public void shutdown() {
        if (executorServiceSingle != null) {
            executorServiceSingle.shutdown();
        }

        if (executorServiceFixelPool != null) {
            executorServiceFixelPool.shutdown();
        }
    }
    /**
     * Full form that the three-argument overload delegates to. aPrivilege_code and aBusiness_type
     * go to api_get_UserList in that order.
     */
    public InfoUserList runGet_UserList(AppApiUtility.AppAsyncTaskCode aTaskCode, String aPrivilege_code, String aBusiness_type, boolean aShowDialog) {
        if (aShowDialog) {
            onPreExecute(aTaskCode);
        }
        InfoUserList mObj = null;
        Future future = executorServiceWait(new Callable() {
            @Override
            public Object call() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Asynchronous Callable.TaskCode = " + aTaskCode.getCode());
                return appApiUtility.api_get_UserList(aPrivilege_code, aBusiness_type);
            }
        });
        try {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "future.get() = " + future.get());
            // Reached only after the traced get() returned; the cast result replaces the initial
            // null.
            mObj = (InfoUserList)future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (aShowDialog) {
            onFinish(aTaskCode);
        }
        // Null here tells the caller that the request failed or the wait was interrupted, since a
        // failure leaves the initial value in place.
        return mObj;
    }
}
